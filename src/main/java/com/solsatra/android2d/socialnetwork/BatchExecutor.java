/*
 * Runnable that passes its stored RequestBatch to Request.executeBatchAsync when run.
 */
package com.solsatra.android2d.socialnetwork;

import com.facebook.Request;
import com.facebook.RequestBatch;

/**
 * Task that executes a request batch asynchronously
 *
 */
final class BatchExecutor implements Runnable
{	
	private RequestBatch batch;
	
	public BatchExecutor(RequestBatch batch)
	{
		this.batch = batch;
	}
	
	@Override
	public void run()
	{
		Request.executeBatchAsync(batch);
	}
}
