/*
 * Reads the whole response body as a string and stores it in webReturnResult, which the callback
 * receives in onPostExecute.
 */
package com.privolor.keyboard.WebReadPack;

import java.io.InputStream;

public class WebPageReadTask extends WebDataReadTask {

    public WebPageReadTask(Callback _callback, int _readOperationIndex) {
        super(_callback, _readOperationIndex);
    }

    @Override
    protected String handleInStream(InputStream _inStream_) {
        String ret_ = Code.readInputAsString(_inStream_);
        webReturnResult = ret_;
        return ret_;
    }

}
