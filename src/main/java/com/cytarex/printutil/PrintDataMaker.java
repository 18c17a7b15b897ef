/*
 * Declares one method that returns print data as byte-array chunks for a given copy count.
 */
package com.cytarex.printutil;

import java.util.List;

public interface PrintDataMaker {

	/**
	 * 打印编码
	 */
	List<byte[]> getPrintData(int copies);
}
