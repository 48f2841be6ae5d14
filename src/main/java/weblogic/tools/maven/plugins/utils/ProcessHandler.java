package weblogic.tools.maven.plugins.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import org.apache.maven.plugin.logging.Log;

/**
 * Runs an external process in a working directory and waits for it, asking a WaitHandler
 * about once a second whether the wait is over. A process that the wait leaves running
 * outlives the Maven run.
 *
 */
public class ProcessHandler {

    /**
     * Decides when a wait ends and is told when the process exits or times out.
     */
    public interface WaitHandler {

        /** True ends the wait, leaving the process running. */
        boolean isWaitComplete();

        /** Called once the timeout has elapsed; false ends the wait, leaving the process as it is. */
        boolean processTimeout(Process process);

        /** Called when the process has exited. */
        void processExit(Process process);
    }

    private final String[] command;

    private final ProcessBuilder builder;

    private Log log;

    private File stdoutLog;

    private int timeoutSecs;

    private WaitHandler waitHandler;

    private int statusCode;

    /**
     * @param command The program followed by its arguments.
     * @param workingDir The directory the process runs in.
     */
    public ProcessHandler(String[] command, File workingDir) {
        this.command = command;
        // The environment starts as a copy of this process's own.
        builder = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true);
    }

    public void setMavenLog(Log log) {
        this.log = log;
    }

    /**
     * Sends the process's standard output and error to this file instead of the Maven log.
     */
    public void setStdoutLog(File stdoutLog) {
        this.stdoutLog = stdoutLog;
    }

    public void setEnv(String name, String value) {
        builder.environment().put(name, value);
    }

    public void setEnvIfNotSet(String name, String value) {
        if (!builder.environment().containsKey(name)) {
            setEnv(name, value);
        }
    }

    /**
     * @param timeoutSecs Seconds to wait before the handler's processTimeout is called; 0 or less never times out.
     */
    public void setTimeoutSecs(int timeoutSecs) {
        this.timeoutSecs = timeoutSecs;
    }

    public void registerWaitHandler(WaitHandler waitHandler) {
        this.waitHandler = waitHandler;
    }

    /**
     * The exit status, once exec has seen the process end.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Starts the process and waits until it exits, the handler reports the wait complete, or the
     * timeout has elapsed and the handler's processTimeout answers false.
     */
    public void exec() throws IOException {
        if (stdoutLog != null) {
            builder.redirectOutput(stdoutLog);
        }
        final Process process = builder.start();
        Thread reader = null;
        if (stdoutLog == null) {
            reader = new Thread("process-output") {
                public void run() {
                    copyToLog(process);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
        long deadline = System.currentTimeMillis() + timeoutSecs * 1000L;
        try {
            while (process.isAlive()) {
                if (waitHandler.isWaitComplete()) {
                    return;
                }
                if (timeoutSecs > 0 && System.currentTimeMillis() >= deadline
                        && !waitHandler.processTimeout(process)) {
                    return;
                }
                process.waitFor(1, TimeUnit.SECONDS);
            }
            // The output is logged in full before the exit is reported.
            if (reader != null) {
                reader.join();
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for: " + this, e);
        }
        statusCode = process.exitValue();
        waitHandler.processExit(process);
    }

    private void copyToLog(Process process) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                log.info(line);
            }
        }
        catch (IOException ignore) {
            // the stream closes when the process ends or is left behind
        }
    }

    /**
     * The command line.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String s : command) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(s);
        }
        return sb.toString();
    }
}
