package com.zendanor.client.platform.api.task;

/** Progress of a request: 1 connecting, 2 connected, 3 response code, 4 reading, 6 error, 8 done. */
public interface TaskListener {

	void taskStatus(int status, Object obj);
}
