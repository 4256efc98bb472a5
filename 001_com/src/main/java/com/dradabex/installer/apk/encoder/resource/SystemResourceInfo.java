/*
 * Singleton that resolves a fixed set of attribute names, such as "label" or "minSdkVersion", to
 * constant resource ids. getResourceId compares the name with each known entry in turn and returns
 * the matching id. The same name-to-id pairs are also stored in a Hashtable at construction.
 */
package com.dradabex.installer.apk.encoder.resource;

import com.dradabex.installer.apk.encoder.Int32;
import com.dradabex.util.Assert;

import java.util.Hashtable;

public class SystemResourceInfo implements ResourceInfo {
	
	/**
	 * Created eagerly when the class loads, so getInstance always returns the same object.
	 */
	private final static SystemResourceInfo instance = new SystemResourceInfo();
	
	private final Hashtable<String, Int32> SYSTEM_RESOURCES;
	
	private SystemResourceInfo(){
		SYSTEM_RESOURCES = new Hashtable<String, Int32>();
		SYSTEM_RESOURCES.put("label", new Int32(0x01010001));
		SYSTEM_RESOURCES.put("icon", new Int32(0x01010002));
		SYSTEM_RESOURCES.put("name", new Int32(0x01010003));
		SYSTEM_RESOURCES.put("process", new Int32(0x01010011));
		SYSTEM_RESOURCES.put("taskAffinity", new Int32(0x01010012));
		SYSTEM_RESOURCES.put("value", new Int32(0x01010024));
		SYSTEM_RESOURCES.put("versionCode", new Int32(0x0101021B));
		SYSTEM_RESOURCES.put("versionName", new Int32(0x0101021C));
		SYSTEM_RESOURCES.put("minSdkVersion", new Int32(0x0101020C));
	}
	
	public int getResourceId(String ref) {

		if (ref.equals("label")) {
			return 0x01010001;
		} else if (ref.equals("icon")) {
			return 0x01010002;
		} else if (ref.equals("name")) {
			return 0x01010003;
		} else if (ref.equals("process")) {
			return 0x01010011;
		} else if (ref.equals("taskAffinity")) {
			return 0x01010012;
		} else if (ref.equals("value")) {
			return 0x01010024;
		} else if (ref.equals("versionCode")) {
			return 0x0101021B;
		} else if (ref.equals("versionName")) {
			return 0x0101021C;
		} else if (ref.equals("minSdkVersion")) {
			return 0x0101020C;
		} else {
			// For an unknown name, Assert.fail is called only when Assert.ON is set; -1 is
			// returned whenever execution gets past that call.
			if (Assert.ON)
				Assert.fail("Unknown system resource reference: " + ref);
			return -1; //This should never happen
		}
	}
	
	public static SystemResourceInfo getInstance(){
		return instance;
	}
}
