/*
 * A Runnable that holds an error string and, when run, hands it to the subclass's alterFail;
 * setError can replace the string before run.
 */
package com.talsaria.xgx.sxtbweb.mam;

//提供一个错误处理方法类
public abstract class ErrorMessage implements Runnable {
    private String error;

    public ErrorMessage() {

    }

    public ErrorMessage(String error) {
        this.error = error;
    }

    public final void setError(String error) {
        this.error = error;
    }

    public abstract void alterFail(String error);

    @Override
    public void run() {
        alterFail(error);
    }
}
