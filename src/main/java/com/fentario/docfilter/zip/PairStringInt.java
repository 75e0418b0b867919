/*
 * Pairs a string with an int in two public, mutable fields.
 */
package com.fentario.docfilter.zip;

public class PairStringInt {

	public String _string;
	public int _int;

	public PairStringInt(String s, int d)
	{
		_string = s;
		_int = d;
	}

	public String toString()
	{
		// A null string prints as "null", e.g. (null,3).
		return "(" + _string + "," + _int + ")";
	}
}
