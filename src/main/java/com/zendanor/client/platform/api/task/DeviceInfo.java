/*
 * Process-wide singleton holding device and app details, set through setDeviceInfo. getDeviceInfo
 * copies them into a caller's JSON object under fixed keys; PostRequest uses it to add these
 * details to every request body.
 */
package com.zendanor.client.platform.api.task;

import org.json.JSONObject;

public class DeviceInfo {

    private static final DeviceInfo ourInstance = new DeviceInfo();
    String deviceName;
    String deviceOs;
    String deviceOsName;
    String deviceModel;
    String applicationVersion;
    int buildVersion;

    public static DeviceInfo getInstance() {
        return ourInstance;
    }

    private DeviceInfo() {
    }

    public void setDeviceInfo(String deviceName, String deviceOs, String deviceOsName,
                              String deviceModel, String applicationVersion, int buildVersion) {
        this.deviceName=deviceName;
        this.deviceOs = deviceOs;
        this.deviceOsName = deviceOsName;
        this.deviceModel = deviceModel;
        this.applicationVersion = applicationVersion;
        this.buildVersion = buildVersion;
    }

    /**
     * Adds the keys to the given object and returns that same object; org.json drops a key whose
     * value is null, so unset string fields are left out.
     */
    public JSONObject getDeviceInfo(JSONObject data) {

        try{

            data.put("deviceName", deviceName);
            data.put("deviceOS", deviceOs);
            data.put("deviceOSName", deviceOsName);
            data.put("deviceModel", deviceModel);
            data.put("applicationVersion", applicationVersion);
            data.put("buildVersion", buildVersion);

        }catch (Exception ex){ }

        return data;
    }
}
