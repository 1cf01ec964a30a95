/*
 * Callback reporting start, then the successful and failed phone-number lists.
 */
package com.bradavio.fastpat.d;

import java.util.List;

public interface ListCallback {

    void onStart();

    void onSuccess(List<String> phoneList);

    void onFailure(List<String> failureList);
}
