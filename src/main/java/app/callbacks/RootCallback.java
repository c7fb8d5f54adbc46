package app.callbacks;

// 콜백 최상위형
public interface RootCallback {

}
