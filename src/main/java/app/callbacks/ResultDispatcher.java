package app.callbacks;

// 결과 콜백 기본형
public interface ResultDispatcher {

}
