/*
 * Sends a form-encoded POST on a background thread and reports the outcome to an HttpPostListener.
 * Callers set userAgent and call addParam to build the body, then call start, which spawns a
 * thread that runs run. run writes the body, accepts only an HTTP 200 reply with a text/plain
 * content type, reads the reply as UTF-8 and passes it to onResult; errors go to onFailure. cancel
 * may be called from another thread: it reports onCancel at once, and the worker checks the flag
 * between steps and bytes, skipping the remaining steps and the final report once it sees it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpPostTask implements Runnable {
    private String url = null;
    private String body = null;
    private HttpPostListener listener = null;
    public String userAgent = null;
    /**
     * Volatile because cancel writes it on the caller's thread while run reads it on the worker
     * thread.
     */
    private volatile boolean cancelled = false;
    /**
     * Set only in the catch blocks, so that the success report at the end is skipped after an
     * exception.
     */
    private boolean failed = false;

    public HttpPostTask(String url, HttpPostListener listener) {
        this.url = url;
        this.body = "";
        this.listener = listener;
        this.userAgent = "";
    }

    public final void start() {
        // Both flags are reset so that one task can be started again after a cancel or a failure.
        cancelled = false;
        failed = false;
        Thread t = new Thread(this);
        t.start();
    }

    public final void cancel() {
        cancelled = true;
        if (listener != null) {
            listener.onCancel();
        }
    }

    public final void run() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String text = "";
        DataInputStream ins = null;
        DataOutputStream outs = null;
        HttpConnection c = null;
        try {
            int rc;
            c = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            c.setRequestMethod("POST");
            c.setRequestProperty("User-Agent", userAgent);
            c.setRequestProperty("Content-Language", "en");
            c.setRequestProperty("Accept", "text/plain");
            c.setRequestProperty("Accept-Language", "en");
            c.setRequestProperty("Connection", "close");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setRequestProperty("Content-Length", String.valueOf(body.length()));
            if (!cancelled) {
                outs = c.openDataOutputStream();
                byte[] param = body.getBytes();
                // Checking the flag on every byte lets a cancel stop the upload midway.
                for (int a = 0; a < param.length && !cancelled; a++) {
                    outs.writeByte(param[a]);
                }
                outs.close();
                outs = null;
            }
            if (!cancelled) {
                // A code other than 200 ends the request with onFailure. Returning here still runs
                // the finally block, which finds c already null.
                rc = c.getResponseCode();
                if (rc != HttpConnection.HTTP_OK) {
                    c.close();
                    c = null;
                    if (listener != null) {
                        listener.onFailure("Invalid HTTP response code: "+String.valueOf(rc));
                    }
                    return;
                }
                String contentType = c.getType();
                // A missing type, or one such as text/html, is rejected. Since only the prefix is
                // compared, a value with a trailing charset parameter still passes.
                if (contentType == null || !contentType.startsWith("text/plain")) {
                    c.close();
                    c = null;
                    if (listener != null) {
                        listener.onFailure("Invalid content type");
                    }
                    return;
                }
            }
            if (!cancelled) {
                ins = new DataInputStream(c.openInputStream());
                // getLength returns -1 when the server sends no length, and in that case the loop
                // reads to the end of the stream instead.
                long remaining = c.getLength();
                int ch;
                if (remaining != -1L) {
                    // With a known length the loop runs exactly that many times. A read that hits
                    // the end of the stream early writes nothing but still counts down, so a
                    // length of 10 with 6 bytes sent yields 6 bytes.
                    while (remaining > 0L && !cancelled) {
                        ch = ins.read();
                        if (ch != -1) {
                            bytes.write(ch);
                        }
                        remaining--;
                    }
                } else {
                    while (!cancelled && (ch = ins.read()) != -1) {
                        bytes.write(ch);
                    }
                }
                // If a cancel interrupts either loop, text keeps its empty value, but it is never
                // reported.
                text = new String(bytes.toByteArray(), "UTF-8");
            }
        } catch (ClassCastException e) {
            // Each handler reports only when the request was not cancelled, and sets failed so
            // that the success report below does not also fire.
            if (!cancelled && listener != null) {
                failed = true;
                listener.onFailure("ClassCastException");
            }
        } catch (IOException e) {
            if (!cancelled && listener != null) {
                failed = true;
                listener.onFailure("IOException: "+e.getMessage());
            }
        } catch (SecurityException e) {
            if (!cancelled && listener != null) {
                failed = true;
                listener.onFailure("Operation failed due to no permission to access networks.");
            }
        } catch (Exception e) {
            if (!cancelled && listener != null) {
                failed = true;
                listener.onFailure("Exception: "+e.getMessage());
            }
        } finally {
            // clean up
            if (outs != null) {
                // The streams and the connection are closed whether the request succeeded, failed
                // or returned early, and errors from closing are ignored.
                try {
                    outs.close();
                } catch (Exception e) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception e) {
                }
            }
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }

        // report success
        if (!cancelled && !failed && listener != null) {
            // Success requires no cancel and no caught exception. The early returns for a bad code
            // or type never reach this point.
            listener.onResult(text);
        }
    }

    public final void addParam(String key, String value) {
        StringBuffer sb = null;
        // The first parameter is added without a separator and later ones are joined with '&'.
        // Keys are appended as given while values pass through Utils.urlEncode, so two calls give
        // key1=enc(value1)&key2=enc(value2).
        if (body != null) {
            sb = new StringBuffer(body);
            if (body.length() > 0) {
                sb.append("&");
            }
        }
        if (sb == null) {
            sb = new StringBuffer("");
        }
        sb.append(key).append("=").append(Utils.urlEncode(value));
        body = sb.toString();
    }
}
