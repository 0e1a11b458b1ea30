/*
 * Holds one counted item as a row of tableCell: its id, name and count. Only the count can change
 * after construction, through setNumber.
 */
package com.lanvaro.software.cellcountnumber;

// 计数项目：数据库tableCell中的一行（id、名称、数量）
public class Cproject {
    private int id;
    private String name;
    private int number;

    public Cproject(int id, String name, int number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
