/*
 * Checked exception raised when building or parsing protocol messages fails, tagged with a
 * category from the nested enum and an optional error code. Each constructor passes its text or
 * cause to Exception and then stores the category and code. getMessage falls back to the
 * category's label when no text exists and appends the code in brackets. Each enum constant
 * overrides toString to return a readable label, which is what that fallback shows.
 */
package com.zallalin.telephone.protocol.exception;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 报文序列化异常
 * 
 *
 */
public class MessageSerializationException extends Exception{
	
	private static final long serialVersionUID = 7096492434441101564L;
	
	/**
	 * 报文序列化异常类型
	 */
	private MessageSerializationExceptionType messageSerializationExceptionType;
	/**
	 * Optional code that getMessage appends in brackets; when it is null or empty the message is
	 * returned unchanged.
	 */
	private String errorCode; 
	
	public MessageSerializationException(String msg) {
		super(msg);
		// A message given without a category is classed as Read, so this constructor never leaves
		// the category null.
		setMessageSerializationType(MessageSerializationExceptionType.Read);
	}
	
	
    /**
     * No text reaches Exception here, so getMessage shows the category label instead.
     */
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType) {
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType, Throwable e) {
    	// Exception(Throwable) sets the message to the cause's toString when the cause is not
    	// null, so the category label appears only when the cause is null.
    	super(e);
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType, String msg, Throwable e) {
    	super(msg,e);
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType, String errorCode, String msg, Throwable e) {
    	super(msg,e);
    	setErrorCode(errorCode);
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType, String msg) {
    	super(msg);
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    public MessageSerializationException(MessageSerializationExceptionType messageSerializationExceptionType, String errorCode, String msg) {
    	super(msg);
    	setErrorCode(errorCode);
    	setMessageSerializationType(messageSerializationExceptionType);
    }
    
    
    @Override
    public String getMessage() {
    	String message = super.getMessage();
    	// Worked example: category Read with no text and code "E7" yields the Read label followed
    	// by "[E7]"; the text "bad length" with no code yields just "bad length".
    	if(StringUtils.isEmpty(message)){
    		message = getMessageSerializationType().toString();
    	}
    	if(StringUtils.isEmpty(errorCode)){
    		return message;
    	}else{
    		// MessageFormat fills {0} with the message and {1} with the code, giving the form
    		// message[code].
    		return MessageFormat.format("{0}[{1}]",message,this.getErrorCode());
    	}
    }
    
	public MessageSerializationExceptionType getMessageSerializationType() {
		return messageSerializationExceptionType;
	}

	public void setMessageSerializationType(MessageSerializationExceptionType messageSerializationExceptionType) {
		this.messageSerializationExceptionType = messageSerializationExceptionType;
	}
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
     * 报文序列化异常类型
     * 
     */
    public enum MessageSerializationExceptionType{
    	/**序列化 pos报文*/
    	SerializePosMessage{
    		public String toString(){
    			return "序列化 pos报文";
    		}
    	},
    	/**反序列化 pos报文*/
    	DeserializePosMessage{
    		public String toString(){
    			return "反序列化 pos报文";
    		}
    	},
    	/**序列化 C报文*/
    	SerializeCMessage{
    		public String toString(){
    			return "序列化 C报文";
    		}
    	},
    	/**反序列化 C报文*/
    	DeserializeCMessage{
    		public String toString(){
    			return "反序列化 C报文";
    		}
    	},
    	
    	/**序列化[服务器] 报文*/
    	SerializeServerMessage{
    		public String toString(){
    			return "序列化[服务器] 报文";
    		}
    	},
    	/**反序列化[服务器]报文*/
    	DeserializeServerMessage{
    		public String toString(){
    			return "反序列化[服务器]报文";
    		}
    	},
    	
    	/**关闭流异常*/
    	Close{
    		public String toString(){
    			return "关闭流异常";
    		}
    	},
    	/**读数据*/
    	Read{
    		public String toString(){
    			return "读数据";
    		}
    	};
    }
}
