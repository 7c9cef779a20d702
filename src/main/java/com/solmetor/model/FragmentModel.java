/*
 * Holds one list entry: a display name, a class name, a url and a checked flag. Only the flag can
 * change after construction, through setCheckStatus. The constructor's isCheck argument replaces
 * the field's false default.
 */
package com.solmetor.model;

public class FragmentModel {
    private String fragmentName;
    private String FragmentClassName;
    private String url;
    private boolean isChecked = false;

    public String getFragmentName() {
        return fragmentName;
    }

    public String getUrl() {
        return url;
    }

    public void setCheckStatus(boolean _isCheck) {
        isChecked = _isCheck;
    }

    public boolean getChecked() {
        return isChecked;
    }

    public String getFragmentClassName() {
        return FragmentClassName;
    }

    public FragmentModel(String name, String className, String _url, boolean isCheck) {
        fragmentName = name;
        FragmentClassName = className;
        url = _url;
        isChecked = isCheck;
    }

}
