/*
 * Wraps a bus-routes HTTP request whose parser callbacks are relayed to this service and its
 * listener. Every callback either posts a Runnable to _currentThread when that field is set or
 * runs the same work directly on the calling thread. Received data and totals go to this service's
 * own handlers, while parsed dataset errors reach the listener wrapped in
 * SDDatasetErrorFoundException. Connection and SAX aborts are reported through onAborted and every
 * other exception through onFailed.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.core.service.HttpConnectionAbortException;
import evvero.mobile.core.service.SAXParserAbortException;
import evvero.mobile.service.SDDatasetErrorFoundException;
import evvero.mobile.service.SDErrorOutput;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusRoutesService extends SDHttpService<BusRoutesServiceOutput> {
	
	/**
	 * constructor for this service class
	 * 
	 * @param input
	 */
	public BusRoutesService(BusRoutesServiceInput input) {
		super(input, BusRoutesServiceOutput.class);
		// Runs after super(...) has returned, so the callbacks below are installed on a fully
		// built service and capture it as BusRoutesService.this.
		initialize();
	}
	
	private void initialize() {

		_parser = new BusRouteXMLParserHandler<BusRoutesServiceOutput>() {
			
			@Override
			public void onReceiveTotal(final long total) {
				// Tested on each callback, so a null _currentThread means delivery happens
				// synchronously on whichever thread the parser calls from.
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						
						@Override
						public void run() {
							BusRoutesService.this.onReceiveTotal(total);
						}
					});
				} else {
					BusRoutesService.this.onReceiveTotal(total);
				}
			}
			
			@Override
			public void onReceiveData(final BusRoutesServiceOutput data) {
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						
						@Override
						public void run() {
							BusRoutesService.this.onReceiveData(data);
						}
					});
				} else {
					BusRoutesService.this.onReceiveData(data);
				}
			}
			
			@Override
			public void onReceiveError(final SDErrorOutput error) {
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						
						@Override
						public void run() {
							// The listener is read when the Runnable runs rather than when it is
							// posted, so a listener cleared in between is skipped instead of being
							// called.
							if (listener != null) {
								listener.onFailed(new SDDatasetErrorFoundException(error));
							}
						}
					});
				} else {
					if (listener != null) {
						listener.onFailed(new SDDatasetErrorFoundException(error));
					}
				}
			}
			
			@Override
			public void onSuccess(final SDHttpServiceOutput<BusRoutesServiceOutput> output) {
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						
						@Override
						public void run() {
							if (listener != null) {
								listener.onSuccess(output);
							}
						}
					});
				} else {
					if (listener != null) {
						listener.onSuccess(output);
					}
				}
			}
			
			@Override
			public void onFailed(final Exception exception) {
				// Only these two exception types count as aborts; any other exception, including a
				// null one, falls through to the onFailed branch.
				if (exception instanceof HttpConnectionAbortException || exception instanceof SAXParserAbortException) {
					if (_currentThread != null) {
						_currentThread.post(new Runnable() {
							
							@Override
							public void run() {
								if (listener != null) {
									listener.onAborted(exception);
								}
							}
						});
					} else {
						if (listener != null) {
							listener.onAborted(exception);
						}
					}
				} else {
					if (_currentThread != null) {
						_currentThread.post(new Runnable() {
							
							@Override
							public void run() {
								if (listener != null) {
									listener.onFailed(exception);
								}
							}
						});
					} else {
						if (listener != null) {
							listener.onFailed(exception);
						}
					}
				}
			}			
		};
	}

	/**
	 * Does nothing, so totals relayed by the parser stop here.
	 */
	@Override
	public void onReceiveTotal(long total) {
	}
}
