/*
 * Wraps an ERFListener, forwarding each record to it and handing back its boolean answer.
 */
package com.fentario.docfilter.ppt_old;

class ListenerWrapper implements ERFListener
{
	private ERFListener listener;
	private boolean abortable;

	ListenerWrapper(ERFListener listener, boolean abortable)
	{
		this.listener = listener;
		this.abortable = abortable;
	}

	public boolean processRecord(Record record)
	{
		boolean result = true;

		// The abortable branch below returns this same value, so the caller always gets the
		// wrapped listener's answer.
		result = listener.processRecord(record);

		if (abortable) {
			if (result != true) {
				return result;
			}
		}

		return result;
	}
}
