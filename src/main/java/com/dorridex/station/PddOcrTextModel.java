/*
 * Public-field holder for one recognised text entry; confidence is kept as a String.
 */
package com.dorridex.station;

public class PddOcrTextModel {
	public String text;
	public String name;
	public String virtual_ext_number;  //虚拟号
	public String confidence;
	public int is_virtual_num;   //1 虚拟号  0 下划线号
}
