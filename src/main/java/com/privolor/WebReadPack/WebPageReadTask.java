package com.privolor.WebReadPack;

import java.io.InputStream;

/*
 * WebPageReadTask reads asynchronously on a separate thread from main UI
 *
 * WebPageReadTask uses the generic WebDataReadTask reading mechanism.
 * 1) it reads the data as a string of a webpage and returns this to its creator whenever its .execute(URL)
 *
 * Set TAG to whatever instance variable you need to isolate.
 *
 */
public class WebPageReadTask extends WebDataReadTask
{
    /*
     * WebPageReadTask is the only constructor
     * It immediate sends your event listener and operationID up to the superclass
     */
    public WebPageReadTask(Callback call, int operationID)
    {
        super(call, operationID);
    }


    /*
     * WebPageReadTask's override of handleInStream reads the data of the HTML page
     * and converts this into a string that is returned to its caller
     */
    @Override
    protected String handleInStream(InputStream in)
    {
        String result   = Code.readInputAsString(in);
        webReturnResult = result;
        return result;
    }

}
