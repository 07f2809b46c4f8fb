/*
 * Hooks a direction-detail XML parser handler into an SDHttpService and passes each parser
 * callback (total, data, error, success, failure) on to this service or its listener. When
 * _currentThread is set, each callback is posted to it as a Runnable; otherwise it runs on the
 * calling thread. Failures from an aborted HTTP connection or SAX parse reach the listener as
 * onAborted, and all other failures as onFailed.
 */
package evvero.mobile.modules.direction.service;

import evvero.mobile.core.service.HttpConnectionAbortException;
import evvero.mobile.core.service.SAXParserAbortException;
import evvero.mobile.service.SDDatasetErrorFoundException;
import evvero.mobile.service.SDErrorOutput;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceOutput;

public class DirectionDetailService extends
		SDHttpService<DirectionDetailServiceOutput> {
	/**********************************************************
	 * 
	 * Constructor
	 *
	 **********************************************************/
	public DirectionDetailService(DirectionDetailServiceInput input)
	{
		super(input, DirectionDetailServiceOutput.class);
		// Runs after the superclass constructor, so _parser is set by the time construction
		// returns.
		initialize();
	}
	
	/**********************************************************
	 * 
	 * Initialize
	 *
	 **********************************************************/
	private void initialize()
	{
		_parser = new DirectionDetailXMLParserHandler<DirectionDetailServiceOutput>()
		{
			@Override
			public void onReceiveTotal(final long total) {
				// The same check recurs in every callback: a non-null _currentThread receives the
				// work as a posted Runnable, and a null one means the call happens right here.
				if(_currentThread != null) {
					_currentThread.post(new Runnable(){
						@Override
						public void run() {
							DirectionDetailService.this.onReceiveTotal(total);
						}
					});
					
				} else {
					DirectionDetailService.this.onReceiveTotal(total);
				}
			}

			@Override
			public void onReceiveData(final DirectionDetailServiceOutput data) {
				if(_currentThread != null) {
					_currentThread.post(new Runnable(){
						@Override
						public void run() {
							DirectionDetailService.this.onReceiveData(data);
						}
					});
						
				} else {
					DirectionDetailService.this.onReceiveData(data);
				}
			}

			@Override
			public void onReceiveError(final SDErrorOutput error) {
				// Dataset errors from the parser are wrapped in SDDatasetErrorFoundException, so
				// the listener gets them through the same onFailed path as other exceptions.
				if(_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							// The listener is checked when the Runnable runs, not when it is
							// posted, so a listener cleared in between is not called.
							if(listener != null) {
								listener.onFailed(new SDDatasetErrorFoundException(error));
							}
						}
					});
				} else {
					if(listener != null) {
						listener.onFailed(new SDDatasetErrorFoundException(error));
					}
				}
			}

			@Override
			public void onSuccess(final SDHttpServiceOutput<DirectionDetailServiceOutput> output) {
				if(_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							if(listener != null) {
								listener.onSuccess(output);
							}
						}
					});
				} else {
					if(listener != null) {
						listener.onSuccess(output);
					}
				}
			}

			@Override
			public void onFailed(final Exception exception) {
				// These two exception types mark a deliberate abort and are routed to onAborted
				// instead of onFailed.
				if(exception instanceof HttpConnectionAbortException ||
						exception instanceof SAXParserAbortException) {
					if(_currentThread != null) {
						_currentThread.post(new Runnable() {
							@Override
							public void run() {
								if(listener != null) {
									listener.onAborted(exception);
								}
							}
						});
					} else {
						if(listener != null) {
							listener.onAborted(exception);
						}
					}
				} else {
					if(_currentThread != null) {
						_currentThread.post(new Runnable() {
							@Override
							public void run() {
								if(listener != null) {
									listener.onFailed(exception);
								}
							}
						});
					} else {
						if(listener != null) {
							listener.onFailed(exception);
						}
					}
				}
			}
		};
	}

	/**
	 * Totals forwarded from the parser end here and are dropped, so no progress is reported.
	 */
	@Override
	public void onReceiveTotal(long total) {
		
	}

}
