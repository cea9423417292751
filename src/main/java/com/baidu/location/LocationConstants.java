/*
 * Package-private constants shared by classes in this package: integer codes, a buffer size, a
 * timeout, a service name and a temporary-data path. The int and plain string fields are
 * compile-time constants copied into each user when compiled, so changing one means recompiling
 * every user.
 */
package com.baidu.location;

import android.os.Environment;

/**
 *
 * 全局变量
 *
 */
interface LocationConstants {

	/*
	* 全局变量参数设置
	*/
	static final int BUFFER_5120 = 5120;

	static final int TIMEOUT_12000 = 12000;

	/**
	 * The CODE_ values are plain integers equal to their name suffix; their meaning comes from the
	 * code that compares against them.
	 */
	static final int CODE_0 = 0;

	static final int CODE_1 = 1;

	static final int CODE_2 = 2;

	static final int CODE_3 = 3;

	static final int CODE_4 = 4;

	static final int CODE_11 = 11;

	static final int CODE_12 = 12;

	static final int CODE_13 = 13;

	static final int CODE_14 = 14;

	static final int CODE_15 = 15;

	static final int CODE_21 = 21;

	static final int CODE_22 = 22;

	static final int CODE_23 = 23;

	static final int CODE_24 = 24;

	static final int CODE_25 = 25;

	static final int CODE_26 = 26;

	static final int CODE_27 = 27;

	static final int CODE_28 = 28;

	static final int CODE_31 = 31;

	static final int CODE_41 = 41;

	static final int CODE_42 = 42;

	static final int CODE_43 = 43;

	static final int CODE_51 = 51;

	static final int CODE_52 = 52;

	static final int CODE_53 = 53;

	static final int CODE_54 = 54;

	static final int CODE_55 = 55;

	static final int CODE_56 = 56;

	static final int CODE_57 = 57;

	static final int CODE_61 = 61;

	static final int CODE_62 = 62;

	static final int CODE_63 = 63;

	static final int CODE_64 = 64;

	static final int CODE_65 = 65;

	static final int CODE_71 = 71;

	static final int CODE_81 = 81;

	static final int CODE_91 = 91;

	static final int CODE_92 = 92;

	static final int CODE_101 = 101;

	static final int CODE_110 = 110;

	static final int CODE_111 = 111;

	static final int CODE_201 = 201;

	static final int CODE_202 = 202;

	static final int CODE_203 = 203;

	static final int CODE_204 = 204;

	static final int CODE_205 = 205;

	static final int CODE_206 = 206;

	static final int CODE_207 = 207;

	static final int CODE_208 = 208;

	static final int CODE_209 = 209;

	/**
	 * CODE_BYTE_1 has the same value as CODE_1, so one switch cannot use both as case labels.
	 */
	static final int CODE_BYTE_1 = 1;

	static final String SERVICE_NAME = "baidu_location_service";

	/**
	 * Not a compile-time constant: it is computed once, when the interface is initialized, from
	 * Android's external storage directory at that moment.
	 */
	static final String TEMP_DATA_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ "/baidu"
			+ "/tempdata";
}
