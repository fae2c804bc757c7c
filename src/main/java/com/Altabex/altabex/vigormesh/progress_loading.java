/*
 * Thread subclass that only stores a progress bar and a handler through its setters; run just
 * calls Thread.run.
 */
package com.Altabex.altabex.vigormesh;

import android.widget.ProgressBar;

import java.util.logging.Handler;

public class progress_loading extends Thread
{
    private ProgressBar m_progress_bar;
    private Handler m_handler;

    public progress_loading()
    {
    }

    @Override
    public void run()
    {
        super.run();
    }

    void set_progress_bar(ProgressBar m_progress_bar)
    {
        this.m_progress_bar = m_progress_bar;
    }

    void set_handler(Handler m_handler)
    {
        this.m_handler = m_handler;
    }
}
