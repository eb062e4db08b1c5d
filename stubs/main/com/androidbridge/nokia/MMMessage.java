/*
 * Stores message header values, recipients and ordered content parts as plain package-visible
 * fields; every setter only assigns its argument and both add methods only append, with no checks.
 */
package com.androidbridge.nokia;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the MMS library's message (no registry serves it): holds the m-send-req header
 * fields its callers set, the recipients and the parts in order, for MMEncoder.
 */
public class MMMessage {
    byte version;
    byte messageType;
    String transactionId;
    Date date;
    String from;
    final List<String> toAddresses = new ArrayList<>();
    boolean deliveryReport;
    boolean readReply;
    byte senderVisibility;
    byte messageClass;
    byte priority;
    String contentType;
    final List<MMContent> contents = new ArrayList<>();

    public void setVersion(byte version) { this.version = version; }
    public void setMessageType(byte messageType) { this.messageType = messageType; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public void setDate(Date date) { this.date = date; }
    public void setFrom(String from) { this.from = from; }
    public void addToAddress(String address) { toAddresses.add(address); }
    public void setDeliveryReport(boolean deliveryReport) { this.deliveryReport = deliveryReport; }
    public void setReadReply(boolean readReply) { this.readReply = readReply; }
    public void setSenderVisibility(byte senderVisibility) { this.senderVisibility = senderVisibility; }
    public void setMessageClass(byte messageClass) { this.messageClass = messageClass; }
    public void setPriority(byte priority) { this.priority = priority; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void addContent(MMContent content) { contents.add(content); }
}
