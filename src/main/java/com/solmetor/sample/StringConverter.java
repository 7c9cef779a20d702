/*
 * Retrofit converter that reads a whole response body into a UTF-8 String and writes request
 * bodies as the object's String form, leaving JSON parsing to the callers.
 */
package com.solmetor.sample;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

/**
 * Hands a response body over as a String, for the callers to parse themselves.
 */
public class StringConverter implements Converter {
	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		try {
			InputStream in = body.in();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks until the end of the stream; an IOException is rethrown as the
			// ConversionException that the Converter contract declares.
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				out.write(buffer, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new ConversionException(e);
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		return new TypedString(String.valueOf(object));
	}
}
