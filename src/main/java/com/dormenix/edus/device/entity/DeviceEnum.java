/*
 * Lists device kinds, each paired with a model string, and maps a few of them to a numeric type.
 */
package com.dormenix.edus.device.entity;

public enum DeviceEnum {

  D8("ZK-R322A"),
  A8("TPS469"),
  A8_7("A8"),
  TV("MiTV-ANTL0"),
  T8("TPS467"),
  T8_M("TPS967M"),
  F2("F2"),
  A8_2("TPS980P"),
  M1Pro("M1Pro_Plus"),
  C8("BKS908M");

  public String deviceModel;

  DeviceEnum(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  public String getDeviceModel() {
    return deviceModel;
  }

  /**
   * Changes the model on the shared enum constant, so every user of that constant in the process
   * sees the new value.
   */
  public void setDeviceModel(String deviceModel) {
    this.deviceModel = deviceModel;
  }

  /**
   * The switch matches the constant name, not its model string: A8 gives 1 and C8 gives 2, while
   * A8_7, whose model is "A8", falls through to -1 like every other constant.
   */
  public int getModeType() {
    int modelType = -1;
    switch (this.name()) {
      case "A8":
        modelType = 1;
        break;
      case "C8":
        modelType = 2;
        break;
    }
    return modelType;
  }

}
