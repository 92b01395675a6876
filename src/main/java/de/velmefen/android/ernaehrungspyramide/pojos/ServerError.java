/*
 * Plain holder with a getter and setter per field, so the error body can be mapped onto it by
 * name; each field stays null until its setter runs.
 */
package de.velmefen.android.ernaehrungspyramide.pojos;

/**
 * Error body the backend sends with a non-2xx status (JSON "message", "messageDE",
 * "exceptionMessage").
 */
public class ServerError {

    private String message;
    /**
     * The German text is kept apart from message, and nothing here picks one over the other, so
     * callers choose which to show.
     */
    private String messageDE;
    private String exceptionMessage;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageDE() {
        return messageDE;
    }

    public void setMessageDE(String messageDE) {
        this.messageDE = messageDE;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
