package com.zendanor.android.commons.task;

/**
 * A daemon {@link Thread} that names and starts itself on creation.
 */
public final class Worker extends Thread {

	private static int workerCount;
	private int sleeptime;
	private Runnable workload;

	public Worker() {
		this(1000 * 60 * 2);
	}

	public Worker(int sleeptime) {
		super();

		this.sleeptime = sleeptime;

		setDaemon(true);
		setName("Worker-" + ++workerCount);

		start();
	}

	public void status(int label) {
		System.out.println("Hello ............");
	}

}
