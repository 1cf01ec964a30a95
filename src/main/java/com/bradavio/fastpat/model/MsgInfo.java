package com.bradavio.fastpat.model;

/**
 * Activity message from the server; it is only handed on to CampaignDialog.
 */
public class MsgInfo {

}
