/*
 * Callback that receives whether a package is installed, along with its name.
 */
package com.solrelin.qingke.software;

public interface APPIsAvilible {

	void excute(boolean istrue,String packageName);

}
