/*
 * Holds one lazily created cached thread pool behind a lazily created shared instance.
 * getExecutorService returns the same pool until release() calls shutdownNow, which interrupts
 * running tasks, and then clears both the pool and the instance, so the next call builds a new
 * pool.
 */
package quasavex.previewtools.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import quasavex.previewtools.util.PicoLogUtils;

/*
 *@file  RunnableExecutor
 *      Single instance class of RunnableExecutor for gettting ExecutorService
 */
public class RunnableExecutor {
    private static RunnableExecutor runnableExecutor;
    private ExecutorService executorService;

    public static RunnableExecutor getInstance(){
        if(runnableExecutor == null){
            synchronized (RunnableExecutor.class) {
                if (runnableExecutor == null) {
                    runnableExecutor = new RunnableExecutor();
                }
            }
        }
        return runnableExecutor;
    }

    private RunnableExecutor(){

    }

    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones, so each long-running loop
     * keeps its own thread.
     */
    public ExecutorService getExecutorService(){
        if(executorService == null){
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }

    public void release(){
        if(executorService != null){
            PicoLogUtils.d("PicoStreamAssistant thread pool shut down now");
            executorService.shutdownNow();
            executorService = null;
        }
        runnableExecutor = null;
    }
}
