package com.fentario.docfilter.ppt_old;

public interface ERFListener
{

	/**
	 *	Method called when a record is read by the factory.
	 *
	 *	<p> Returning <code>true</code> will cause the Factory to continue
	 *	processing records, if there are any, while returning
	 *	<code>false</code> will cause the Factory to abort processing
	 *	immediately.
	 * 
	 * @param record the record that was read by the factory
	 * @return boolean continue processing flag
	 */
	public boolean processRecord(Record record);
}
