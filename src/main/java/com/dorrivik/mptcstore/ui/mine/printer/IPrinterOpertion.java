/*
 * Contract for choosing a printer device, opening it from a returned Intent, closing it and
 * exposing the connected printer.
 */
package com.dorrivik.mptcstore.ui.mine.printer;

import android.content.Intent;

import com.android.print.sdk.PrinterInstance;

public interface IPrinterOpertion {
	void chooseDevice();
	void open(Intent data);
	void close();
	PrinterInstance getPrinter();
}
