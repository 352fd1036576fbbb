/*
 * Runs one background load for a result page. If the page already holds data, it polls every 200
 * ms until the page's pending request count reaches zero, then calls loadXmlData. Any exception
 * from the load shows the page's error.
 */
package com.youdao.dic;

final class DataLoadThread
        extends Thread
{
    private final DictResultPage page;

    DataLoadThread(DictResultPage resultPage)
    {
        this.page = resultPage;
    }


    public final void run()
    {
        try
        {
            if (this.page.hasData)
            {
                // Wait until the running request has finished
                while (DictResultPage.getPendingRequests(this.page) > 0)
                {
                    this.page.loading = true;
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Cleared only after the in-flight request is gone, so loadXmlData's loading check
                // does not refuse this load.
                this.page.loading = false;
            }
            try
            {
                this.page.loadXmlData();
            }
            catch (Exception e)
            {
                this.page.showError();
            }
        }
        finally
        {
            DictResultPage.getLog(this.page).log("dataLoader() set connecting to be false");
            // Runs in finally, so the global connecting flag is cleared even when loading throws.
            Dic.connecting = false;
        }
    }
}
