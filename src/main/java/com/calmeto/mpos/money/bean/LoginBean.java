/*
 * The merchant profile taken from the login reply: LoginActivity builds it with fromJson on the
 * reply data and stores it in LoginInfo. It offers getters only, so its values come only from that
 * parse, and the two nested lists stay null when the reply lacks them. TerminalInfo and Product
 * are Serializable, so one terminal or product can be passed between screens on its own; LoginBean
 * itself is not Serializable.
 */
package com.calmeto.mpos.money.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The merchant that LOGIN returns. bankCardNo comes 3DES-encrypted; bankName holds a bank code.
 */
public class LoginBean {
    private String merchId;
    private String merchName;
    private String customerNo;
    private String customerName;
    private String payFunction;
    private String name;
    private String idCardNo;
    /**
     * This arrives still encrypted, so it must be decrypted before it is shown or compared with a
     * plain card number.
     */
    private String bankCardNo;
    private String bankName;
    /**
     * This may be null, not empty, when the merchant has no terminal in the reply.
     */
    private List<TerminalInfo> terminals;
    private List<Product> products;

    public String getMerchId() {
        return merchId;
    }

    public String getMerchName() {
        return merchName;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPayFunction() {
        return payFunction;
    }

    public String getName() {
        return name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public List<TerminalInfo> getTerminals() {
        return terminals;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * A card reader bound to the merchant; the serial prefix tells its type.
     */
    public static class TerminalInfo implements Serializable {
        private String termSn;
        private String manufacturer;
        /**
         * The type is a separate field from the serial; nothing in this class checks that the two
         * agree.
         */
        private String type;

        public String getTermSn() {
            return termSn;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * A payment product of the merchant, e.g. "P01".
     */
    public static class Product implements Serializable {
        /**
         * The product type is kept as a plain code string, with no enum to limit its values.
         */
        private String productType;

        public String getProductType() {
            return productType;
        }
    }
}
