/*
 * Callback contract through which the device server reads or changes everything. That covers
 * device info, screenshot, fonts, the object tree with its value store, incoming parameter edits
 * and the talkback URL received at session start.
 */
package tools.hone.library.network;

import android.graphics.Bitmap;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.List;

import tools.hone.library.model.DeviceInfo;
import tools.hone.library.model.DocumentObject;
import tools.hone.library.model.Font;
import tools.hone.library.model.ValueStore;

public interface HoneProtocolDelegate {
    DeviceInfo getDeviceInfo();
    Bitmap getScreenShot();
    void setTalkbackUrl(String talkbackUrl);
    Collection<DocumentObject> getObjectTree();
    List<Font> getFonts();
    void putObjectParams(String objectName, JsonNode objectParamsNode, String themeName);
    ValueStore getValueStore();
}
