package com.oblanix.tasker.network.Entity;

/**
 * One line of a shopping bill: goods name, quantity, unit price and the line amount
 * (quantity x unit price, rounded to cents).
 */
public class BillItem {
    private String name;
    private int num;
    private double price;
    private double count;

    public BillItem(String name, int num, double price) {
        this.name = name;
        this.num = num;
        this.price = price;
        this.count = Math.round(num * price * 100) / 100.0;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    /**
     * The unit price.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The line amount.
     */
    public double getCount() {
        return count;
    }

    public void setCount(double count) {
        this.count = count;
    }
}
