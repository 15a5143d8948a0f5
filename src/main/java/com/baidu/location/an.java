/*
 * Shared constants for the location code: a service name string, a set of int codes, and a
 * temporary data path built from the external storage directory when the interface is first
 * initialized.
 */
package com.baidu.location;

import android.os.Environment;

interface an {

	String l_4 = "baidu_location_service";

	int A = 41;
	int B = 81;
	int C = 56;
	int D = 54;
	int E = 55;
	int F = 51;
	int G = 53;
	int H = 13;
	int I = 12000;
	int J = 22;
	int K = 65;
	int M = 207;
	int N = 21;
	int O = 1;
	int P = 61;
	int Q = 64;
	int R = 2048;
	int S = 205;
	int T = 11;
	int b = 12;
	int byte_ = 2;
	int c_2 = 14;
	int case_ = 111;
	int char_ = 208;
	int d_2 = 202;
	int e = 24;
	int else_ = 92;
	int f_2 = 204;
	int g_2 = 0;
	/**
	 * goto_ and O both equal 1, so the two cannot both appear as case labels in one switch.
	 */
	int goto_ = 1;
	int h_2 = 42;
	int i_2 = 52;
	int j = 110;
	int k = 31;
	int long_ = 43;
	int m = 206;
	int n_2 = 3;
	int new_ = 203;
	int o_2 = 101;
	int p_2 = 57;
	int q_2 = 28;
	int r_2 = 23;
	int s_2 = 27;
	int t_2 = 15;
	int try_ = 25;
	int u_2 = 4;
	int v = 63;
	int void_ = 26;
	int w = 201;
	int x_2 = 62;
	int y_2 = 91;
	int z_2 = 71;

	/**
	 * 临时定位文件路径
	 */
	String L = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";

}
