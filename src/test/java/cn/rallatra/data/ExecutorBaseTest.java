package cn.rallatra.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;

/** A request's callback gets the executor's result; a failing executor gives status 0. */
@RunWith(MForceTestRunner.class)
public class ExecutorBaseTest {

	private static final class Captured implements ResultCallback {
		Result seen;

		public void onResult(Result result) {
			seen = result;
		}
	}

	@Test
	public void callbackReceivesTheResultTiedToItsRequest() {
		ExecutorBase executor = new ExecutorBase() {
			@Override
			protected int resolveId(int originId, Request request) {
				// Origin id 5 becomes 105; doExecute gets the resolved id and stores it as the
				// result's data.
				return originId + 100;
			}

			@Override
			protected Result doExecute(int id, Request request) {
				Result result = new Result();
				result.setStatus(1);
				result.setData(id);
				return result;
			}
		};
		Request request = new Request();
		request.setId(5);
		Captured callback = new Captured();
		request.setCallback(callback);
		Result result = executor.execute(request);
		assertSame(result, callback.seen);
		// execute ties the result back to the request it came from.
		assertSame(request, result.getRequest());
		assertEquals(105, result.getData());
	}

	@Test
	public void failureOrMissingResultBecomesStatusZero() {
		ExecutorBase throwing = new ExecutorBase() {
			@Override
			protected Result doExecute(int id, Request request) {
				throw new IllegalStateException("boom");
			}
		};
		ExecutorBase empty = new ExecutorBase() {
			@Override
			protected Result doExecute(int id, Request request) {
				return null;
			}
		};
		// A thrown exception and a null result must both still reach the callback, with status 0.
		for (ExecutorBase executor : new ExecutorBase[] {throwing, empty}) {
			Request request = new Request();
			Captured callback = new Captured();
			request.setCallback(callback);
			Result result = executor.execute(request);
			assertEquals(0, result.getStatus());
			assertSame(result, callback.seen);
		}
	}

	@Test
	public void asyncStartFailureGivesMinusOne() {
		// An executor with no overrides cannot start an async run, and -1 comes back instead of an
		// id.
		assertEquals(-1, new ExecutorBase() {}.executeAsyncForId(new Request()));
	}
}
