package com.vellelia.myerp.billdesignapp;

public class BetterFileChooser {
}
