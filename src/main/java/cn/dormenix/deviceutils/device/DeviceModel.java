/*
 * String constants naming device models, each value equal to its own field name. SOURCE retention
 * means only the constants, inlined by the compiler, reach the built code.
 */
package cn.dormenix.deviceutils.device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DeviceModel {
    String TB = "TB";
    String BJ = "BJ";
    String XCH = "XCH";

    String WSJ = "WSJ";
    String WSJ2 = "WSJ2";

    String TB2 = "TB2";

    String A8 = "A8";

    String TPS450A = "TPS450A";
    String TPS950 = "TPS950";
    String TPS950L = "TPS950L";
    String TPS467 = "TPS467";
    String TPS469 = "TPS469";
    String TPS980 = "TPS980";
    String TPS980P = "TPS980P";

    String F2 = "F2";
}
