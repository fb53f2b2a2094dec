// Stand-in for the LBS cloud client (com.mq.lbs, a wrapper of the Baidu LBS.云 geotable API) in this project:
// POIs live in an in-process store, and addresses are located from the gazetteer.
package com.mq.lbs;

/** The answer to a create or update: status 0 is success. */
public class CommandResult {

	private final int status;

	CommandResult(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
