package com.garroren.po.mof.exception;

/**
 * 证书服务程序异常类 可序列化异常类
 */
public class NewCSSException extends Exception {
    private static final long serialVersionUID = -7264811683894539957L;
    //错误编码
    private String code = null;
    //异常发生的位置
    private String position = null;
    //错误描述
    private String description = null;
    /**
     * Text of a stack trace supplied by the caller. It is separate from the Throwable's real stack
     * trace.
     */
    private String stack = null;

    public NewCSSException() {

    }
    /**
     * 获取异常描述
     *
     * @return 异常描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 构造方法
     *
     * @param message
     *            异常信息
     */
    public NewCSSException(String message) {
        // Only the Throwable message is set here, so code, position and description stay null and
        // toString falls back to super.toString().
        super(message);

    }



    /**
     * 构造方法
     *
     * @param code
     *            错误编码
     * @param desc
     *            异常描述
     */
    public NewCSSException(String code, String desc) {
        super(desc);
        this.code = code;
        this.description = desc;
    }

    /**
     * 构造方法
     *
     * @param code
     *            错误编码
     * @param position
     *            异常发生的位置
     * @param desc
     *            异常描述
     */
    public NewCSSException(String code, String position, String desc) {
        super(desc);
        this.code = code;
        this.position = position;
        this.description = desc;
    }

    /**
     * 构造方法
     *
     * @param code
     *            错误编码
     * @param position
     *            异常发生的位置
     * @param desc
     *            异常描述
     * @param stackTrace
     *            异常栈的信息
     */
    public NewCSSException(String code, String position, String desc, String stackTrace) {
        super(desc);
        this.code = code;
        this.position = position;
        this.description = desc;
        this.stack = stackTrace;
    }

    /**
     * 构造方法
     *
     * @param message
     *            异常信息
     * @param cause
     *            原因
     */
    public NewCSSException(String message, Throwable cause) {
        // code and description stay null, so toString shows the standard Throwable form with this
        // message.
        super(message, cause);

    }

    /**
     * 构造方法
     *
     * @param code
     *            错误编码
     * @param description
     *            异常描述
     * @param cause
     *            原因
     */
    public NewCSSException(String code, String description, Throwable cause) {
        super(description, cause);
        this.code = code;
        this.description = description;
    }

    /**
     * 获取错误代码
     *
     * @return 错误代码
     */
    public String getCode() {
        return code;
    }

    /**
     * 获取异常产生的位置
     *
     * @return 异常产生的位置
     */
    public String getPosition() {
        return position;
    }

    /**
     * 获取异常栈信息
     *
     * @return 异常栈信息
     */
    public String getStackTraceElement() {
        return stack;
    }

    @Override
    public String getMessage() {
        // Returns toString(), so callers of getMessage get the code+description+stack form, not
        // the raw message. Because Throwable.toString() calls getLocalizedMessage, which this
        // class leaves on super, this avoids recursion.
        return toString();
    }

    @Override
    public String getLocalizedMessage() {
        // Returns the raw message from super on purpose. The fallback super.toString() calls this,
        // and this class's getMessage (which Throwable.getLocalizedMessage calls) would recurse
        // without end.
        return super.getMessage();
    }

    @Override
    public String toString() {
        // A field that is null or only whitespace counts as absent. If code, position and
        // description are all absent, the standard Throwable form is used.
        if ((code == null || code.trim().length() == 0) && (position == null || position.trim().length() == 0)
                && (description == null || description.trim().length() == 0)) {
            return super.toString();
        }
        // position is never printed. It only affects whether the fallback above applies. For
        // example, with code "E01", an empty description and no stack, the result is "E01XXX#".
        // Parts are joined with no separator.
        StringBuffer buffer = new StringBuffer();
        if (code != null && code.trim().length() != 0) {
            buffer.append(code);
        } else {
            // Marks a missing code. It also appears when only position is set, giving "XXX#XXX#".
            buffer.append("XXX" + '#');
        }
        if (description != null && description.trim().length() != 0) {
            buffer.append(description);
        } else {
            buffer.append("XXX" + '#');
        }
        if (stack != null && stack.trim().length() > 0) {
            // The stack text is added only when it is not blank and is never checked alone. If
            // code, position and description are all blank, the fallback above is used and this
            // text is not shown.
            buffer.append(stack);
        }
        return buffer.toString();

    }

    public String getStack() {
        return stack;
    }
    public void setStack(String stack) {
        this.stack = stack;
    }
    /**
     * 设置错误代码
     *
     * @param code
     *            错误代码
     */
    public void setCode(String code) {
        this.code = code;
    }
    /**
     * 设置异常产生的位置
     *
     * @param position
     *            异常产生的位置
     */
    public void setPosition(String position) {
        this.position = position;
    }
    /**
     * 设置异常描述
     *
     * @param description
     *            异常描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

}
