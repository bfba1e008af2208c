package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import stubs.server.StandInServer.Fail;

/**
 * Stand-in back end: the mall. Shops and goods come from the catalogue file stubs/server/mall.json
 * on the classpath; shipping addresses and orders are kept per customer number. An order is priced
 * from the catalogue, takes its goods out of stock, and is marked paid by MALL_ORDER_PAY_NOTIFY.
 */
final class MallCommands {
    static final String UNPAID = "待支付";
    static final String PAID = "已支付";

    /** The catalogue file's shape. */
    static class Catalogue {
        List<Shop> shops;
        List<Goods> goods;
    }

    static class Shop {
        String shopNo, shopName, imageURL, remark;
    }

    static class Goods {
        String id, shopNo, name, description, price, stock, imageURL1;
    }

    static class Address {
        String id, linkMan, mobile, province, city, district, address;
    }

    static class OrderGoods {
        String goodsName, price, count, imageURL;
    }

    static class Order {
        String orderNo, linkMan, mobile, address, status, createTime, amount;
        List<OrderGoods> list = new ArrayList<>();
    }

    static class OrderLine {
        String goodsId, count;
    }

    private final Catalogue catalogue;
    /** Customer number to its addresses and orders, newest first. */
    private final Map<String, List<Address>> addresses = new ConcurrentHashMap<>();
    private final Map<String, List<Order>> orders = new ConcurrentHashMap<>();
    private long nextId = 1;

    private MallCommands(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    static void register(StandInServer s, State st) {
        InputStream file = MallCommands.class.getResourceAsStream("mall.json");
        if (file == null) {
            throw new IllegalStateException("mall catalogue stubs/server/mall.json is not on the classpath");
        }
        MallCommands m;
        try (Reader in = new InputStreamReader(file, StandardCharsets.UTF_8)) {
            m = new MallCommands(new Gson().fromJson(in, Catalogue.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        m.on(s, "MALL_SHOP_QUERY", m::shops);
        m.on(s, "MALL_GOODS_LIST_QUERY", m::goods);
        // the products the merchant may sell; the purchase needs one whose type holds "P0"
        m.on(s, "MALL_SHOP_BIZ_QUERY", req -> {
            for (State.User u : st.users.values()) {
                if (u.merchId.equals(req.get("customerNo"))) {
                    List<Object> products = new ArrayList<>();
                    for (String p : u.products) {
                        products.add(AccountCommands.map("productType", p));
                    }
                    return AccountCommands.map("productList", products);
                }
            }
            throw new Fail("001", "商户不存在");
        });
        m.on(s, "MALL_ADDRESS_CREATE", m::createAddress);
        m.on(s, "MALL_ADDRESS_QUERY", req -> page(m.addressesOf(req), 1, Integer.MAX_VALUE));
        m.on(s, "MALL_ADDRESS_DELETE", req -> {
            m.addressesOf(req).remove(m.address(req));
            return null;
        });
        m.on(s, "MALL_ORDER_CREATE", m::createOrder);
        m.on(s, "MALL_ORDER_LIST_QUERY", m::orderList);
        m.on(s, "MALL_ORDER_PAY_NOTIFY", req -> {
            for (Order o : m.ordersOf(req)) {
                if (o.orderNo.equals(req.get("orderNo"))) {
                    o.status = PAID;
                    return null;
                }
            }
            throw new Fail("001", "订单不存在");
        });
    }

    /** Registers a command that runs alone: the mall's lists are plain lists. */
    private void on(StandInServer s, String cmd, StandInServer.Command command) {
        s.on(cmd, req -> {
            synchronized (this) {
                return command.handle(req);
            }
        });
    }

    /** A shop's own number gives that shop; any other customer sees every shop. */
    private Object shops(StandInServer.Request req) {
        List<Shop> found = new ArrayList<>();
        for (Shop shop : catalogue.shops) {
            if (shop.shopNo.equals(req.get("customerNo"))) {
                found.add(shop);
            }
        }
        return page(found.isEmpty() ? catalogue.shops : found, 1, Integer.MAX_VALUE);
    }

    /** The goods of the shop named by shopNo, else by customerNo; the whole catalogue when neither is a shop. */
    private Object goods(StandInServer.Request req) {
        String shopNo = req.get("shopNo") == null || req.get("shopNo").isEmpty() ? req.get("customerNo") : req.get("shopNo");
        boolean isShop = false;
        for (Shop shop : catalogue.shops) {
            isShop |= shop.shopNo.equals(shopNo);
        }
        List<Goods> found = new ArrayList<>();
        for (Goods g : catalogue.goods) {
            if (!isShop || g.shopNo.equals(shopNo)) {
                found.add(g);
            }
        }
        return page(found, number(req.get("pageIndex"), 1), number(req.get("pageSize"), 10));
    }

    private Object createAddress(StandInServer.Request req) throws Fail {
        Address a = new Address();
        a.linkMan = required(req, "linkMan");
        a.mobile = required(req, "mobile");
        a.province = required(req, "province");
        a.city = required(req, "city");
        a.district = required(req, "district");
        a.address = required(req, "address");
        a.id = String.valueOf(nextId++);
        addressesOf(req).add(0, a);
        return a;
    }

    private Object createOrder(StandInServer.Request req) throws Fail {
        Address a = address(req);
        OrderLine[] lines;
        try {
            lines = new Gson().fromJson(req.get("list"), OrderLine[].class);
        } catch (JsonParseException e) {
            lines = null;
        }
        if (lines == null || lines.length == 0) {
            throw new Fail("001", "请选择商品");
        }
        Order o = new Order();
        BigDecimal amount = BigDecimal.ZERO;
        List<Goods> taken = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (OrderLine line : lines) {
            Goods g = null;
            for (Goods each : catalogue.goods) {
                if (each.id.equals(line.goodsId)) {
                    g = each;
                }
            }
            int count = number(line.count, 0);
            if (g == null || count < 1) {
                throw new Fail("001", "商品不存在：" + line.goodsId);
            }
            if (count > number(g.stock, 0)) {
                throw new Fail("001", g.name + "库存不足");
            }
            OrderGoods og = new OrderGoods();
            og.goodsName = g.name;
            og.price = g.price;
            og.count = String.valueOf(count);
            og.imageURL = g.imageURL1;
            o.list.add(og);
            amount = amount.add(new BigDecimal(g.price).multiply(BigDecimal.valueOf(count)));
            taken.add(g);
            counts.add(count);
        }
        for (int i = 0; i < taken.size(); i++) {
            taken.get(i).stock = String.valueOf(number(taken.get(i).stock, 0) - counts.get(i));
        }
        Date now = new Date();
        o.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", nextId++);
        o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        o.linkMan = a.linkMan;
        o.mobile = a.mobile;
        o.address = a.province + a.city + a.district + a.address;
        o.status = UNPAID;
        o.amount = amount.setScale(2).toPlainString();
        ordersOf(req).add(0, o);
        return o;
    }

    /** The customer's orders created from startDate to endDate (yyyy-MM-dd, either may be empty). */
    private Object orderList(StandInServer.Request req) {
        String from = req.get("startDate") == null ? "" : req.get("startDate");
        String to = req.get("endDate") == null || req.get("endDate").isEmpty() ? "9999-12-31" : req.get("endDate");
        List<Order> found = new ArrayList<>();
        for (Order o : ordersOf(req)) {
            String day = o.createTime.substring(0, 10);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                found.add(o);
            }
        }
        return page(found, number(req.get("pageIndex"), 1), number(req.get("pageSize"), 10));
    }

    private List<Address> addressesOf(StandInServer.Request req) {
        return addresses.computeIfAbsent(String.valueOf(req.get("customerNo")), k -> new ArrayList<>());
    }

    private List<Order> ordersOf(StandInServer.Request req) {
        return orders.computeIfAbsent(String.valueOf(req.get("customerNo")), k -> new ArrayList<>());
    }

    /** The customer's address named by addressId. */
    private Address address(StandInServer.Request req) throws Fail {
        for (Address a : addressesOf(req)) {
            if (a.id.equals(req.get("addressId"))) {
                return a;
            }
        }
        throw new Fail("001", "收货地址不存在");
    }

    /** {count, list} with count the whole number of rows (as text) and list one page of them (pages from 1). */
    private static Map<String, Object> page(List<?> rows, int index, int size) {
        int from = (int) Math.min(rows.size(), Math.max(0, (long) (index - 1) * size));
        int to = (int) Math.min(rows.size(), (long) from + size);
        return AccountCommands.map("count", String.valueOf(rows.size()), "list", new ArrayList<>(rows.subList(from, to)));
    }

    private static String required(StandInServer.Request req, String key) throws Fail {
        String v = req.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("001", "参数错误：" + key);
        }
        return v;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
