/*
 * Runs an HTTP request whose XML response is parsed into a SittSsidInfoListServiceOutput, and
 * passes each parser event to this service or its listener. When _currentThread is set, each event
 * is posted to it as a Runnable so the callback runs there; otherwise it runs directly on the
 * parser's thread. Aborts from the connection or parser reach listener.onAborted, and other errors
 * reach listener.onFailed.
 */
package evvero.mobile.sitt;

import evvero.mobile.core.service.HttpConnectionAbortException;
import evvero.mobile.core.service.SAXParserAbortException;
import evvero.mobile.service.SDDatasetErrorFoundException;
import evvero.mobile.service.SDErrorOutput;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceOutput;

public class SittSsidInfoListService extends SDHttpService<SittSsidInfoListServiceOutput> {
	
	public SittSsidInfoListService(SittSsidInfoListServiceInput input) {
		super(input, SittSsidInfoListServiceOutput.class);
		// The superclass constructor has already stored the input; initialize then installs the
		// parser that turns the response into callbacks.
		this.initialize();
		
	}
	
	private void initialize(){
		// Each callback takes its argument as final so the posted Runnable can still read it after
		// the callback returns.
		this._parser = new SittSsidInfoXMLParserHandler<SittSsidInfoListServiceOutput>(){
			@Override
			public void onReceiveTotal(final long total){
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							SittSsidInfoListService.this.onReceiveTotal(total);
						}
					});
				} else {
					SittSsidInfoListService.this.onReceiveTotal(total);
				}			
	
			}		
			
			@Override
			public void onReceiveData(final SittSsidInfoListServiceOutput data){
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							SittSsidInfoListService.this.onReceiveData(data);
						}
					});
				} else {
					SittSsidInfoListService.this.onReceiveData(data);
				}
			}
	
			@Override 
			public void onReceiveError(final SDErrorOutput error){
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							// listener is read when the Runnable runs, not when it is posted, so a
							// listener cleared in between gets no call.
							if (listener != null)
								listener.onFailed(new SDDatasetErrorFoundException(error));
						}
					});
				} else {
					if (listener != null)
						listener.onFailed(new SDDatasetErrorFoundException(error));
				}
			}
			
			@Override
			public void onSuccess(final SDHttpServiceOutput<SittSsidInfoListServiceOutput> output){
				if (_currentThread != null) {
					_currentThread.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null)
								listener.onSuccess(output);
						}
					});
				} else {
					if (listener != null)
						listener.onSuccess(output);
				}
			}
	
			@Override
			public void onFailed(final Exception exception) {
				// Only these two abort types go to onAborted; any other exception, including null,
				// fails instanceof and goes to onFailed.
				if (exception instanceof HttpConnectionAbortException || exception instanceof SAXParserAbortException) {
					if (_currentThread != null) {
						_currentThread.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onAborted(exception);
							}
						});
					} else {
						if (listener != null)
							listener.onAborted(exception);
					}
				} else {
					if (_currentThread != null) {
						_currentThread.post(new Runnable() {
							@Override
							public void run() {
								if (listener != null)
									listener.onFailed(exception);
							}
						});
					} else {
						if (listener != null)
							listener.onFailed(exception);					
					}
				}
			}
		};
	}
	
	/**
	 * Left empty, so totals the parser forwards here are dropped unless a subclass overrides this.
	 */
	@Override
	public void onReceiveTotal(long total) {
		
	}
}
