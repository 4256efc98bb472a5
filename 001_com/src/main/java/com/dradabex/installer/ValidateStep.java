/*
 * Install step that passes the jar file and both jad and jar props to PropsValidator, stores the
 * props it returns and derives the app id and package from them. Needs the jar file and props set
 * by an earlier step; cancel forwards to the validator.
 */
package com.dradabex.installer;

import com.dradabex.installer.suite.PropsValidator;
import com.dradabex.util.StringUtils;

import java.util.Hashtable;

public class ValidateStep implements InstallStep, Cancelable {
  
  PropsValidator validator;
  private InstallInfo info;
  
  public ValidateStep(InstallInfo info) {
    this.info = info;
    this.validator = new PropsValidator();
  }

  public void execute() throws InstallException {
    Hashtable<String, String> props;
    try {
      props = validator.validate(info.getJarInfo().getFile(), info.getJadInfo().getProps(), info.getJarInfo().getProps());
      info.setProps(props);
      // Generating md5 of appName and appVendor
      String appId = "id_" + StringUtils.genMD5String(props.get("MIDlet-Name")+props.get("MIDlet-Vendor"));
      String appPackage = InstallInfo.BASE_PACKAGE+"."+appId;
      info.setAppId(appId);
      info.setAppPackage(appPackage);
    } catch (Exception e) {
      throw new InstallException(e);
    }
  }
  
  public void cancel() {
    if (validator != null) {
      validator.cancel();
    }
  }

}
