/*
 * Reports a registration outcome as text: the response body or the error.
 */
package easy.to.read.kjv.bible.push;

interface RegistrationCallback {
    void onSuccess(String response);
    void onError(String response);
}
