package app.callbacks;

// 콜백 기본형
public interface BaseCallback extends RootCallback {

}
