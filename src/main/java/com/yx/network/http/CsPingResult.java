/*
 * Holds one address's ping outcome and orders results by ascending delay, so sortByDelay sorts the
 * given list in place and returns that same list.
 */
package com.yx.network.http;

import java.util.ArrayList;
import java.util.Collections;

public class CsPingResult implements Cloneable, Comparable {
	 public int	lossPercent;
	 public int	delay;
	 public String	address;
	
	 public int compareDelay(CsPingResult another){
	        return this.delay - another.delay;
	 }
	 
	 public static ArrayList<CsPingResult> sortByDelay(ArrayList<CsPingResult> list){
		 Collections.sort(list);
		 return list;
	 }

	@Override
	public int compareTo(Object another) {
		return compareDelay((CsPingResult)another);
	} 


}
