/*
 * Integer message codes; classes that implement this interface can use them unqualified.
 */
package com.dc.tuer.voice;

public interface MainHandlerConstant {
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
    int INIT_SUCCESS = 2;

}
