// Stand-in for the device's framework extension SDK (com.hihonor.android.*): not the vendor's code.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
}
