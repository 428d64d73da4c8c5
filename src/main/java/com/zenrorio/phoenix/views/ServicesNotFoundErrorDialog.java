package com.zenrorio.phoenix.views;

import com.zenrorio.phoenix.ServicesUnavailableErrorDialog;

/**
 * Neither the receiver nor the programme guide's server is reachable: the dialog of
 * {@link ServicesUnavailableErrorDialog}, which starts the app again; its TAG and showDialog serve both names.
 */
public class ServicesNotFoundErrorDialog extends ServicesUnavailableErrorDialog {
}
