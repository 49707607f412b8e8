/* Stand-in for the card and face recognition SDK, com.sensetime.idcard.IDCardRecognizer: which side of
 * the ID card a scan reads. */
package com.sensetime.idcard;

public class IDCardRecognizer {

    public enum Mode {
        FRONT, BACK
    }
}
