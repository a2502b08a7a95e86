/*
 * A plain bean of the four strings that the device API answers with; each getter and setter keeps
 * the field's underscore name, so the JSON keys read device_guid, device_name, project_id and
 * project_name.
 */
package tools.hone.library.model;

/**
 * What the device API reports about this installation; Jackson writes the field names as keys.
 */
public class DeviceInfo {

    /**
     * Holds the installation id that is stored under UUID in the HoneLibrary preferences, as the
     * tests check.
     */
    private String device_guid;
    private String device_name;
    private String project_id;
    private String project_name;

    public String getDevice_guid() {
        return device_guid;
    }

    public void setDevice_guid(String device_guid) {
        this.device_guid = device_guid;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getProject_name() {
        return project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }
}
