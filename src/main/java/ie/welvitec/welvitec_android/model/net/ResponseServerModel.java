/*
 * The envelope that all the REST calls here wrap their answers in. Presenters treat a call as
 * succeeded only when success is true, and usually also require data to be non-null.
 */
package ie.welvitec.welvitec_android.model.net;

public class ResponseServerModel<T> {
    private boolean success;
    private T data;
    private String userMessage;
    private int code;
    private Boolean reloadRestaurant;

    public boolean isSuccess() { return success; }
    public T getData() { return data; }
    public String getUserMessage() { return userMessage; }
    public int getCode() { return code; }
    public Boolean getReloadRestaurant() { return reloadRestaurant; }
}
