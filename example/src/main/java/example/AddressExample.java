/*
 * Seeds a user and two addresses through the host driver, then opens the address list and adds a
 * third address through its edit form. It then prints the notifications the edit form and the list
 * reported, and every stored address. The seeding must come first, because the list, the edit form
 * and the final query all read the records created here. The seeded user is the one whose primary
 * key goes to Driver.setUser.
 */
package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ClientLog;
import kd.bos.host.Driver;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.recru.business.infra.util.HRBaseServiceHelper;

/**
 * 示例：经宿主驱动打开地址列表，新增一个地址，打印表单显示的提示与库中的地址。
 */
public class AddressExample {

    public static void main(String[] args) {
        Driver.reset();
        DynamicObject user = Driver.seed("bos_user", "number", "u001", "name", "招聘专员");
        // The cast assumes the seeded record's primary key is a Long.
        Driver.setUser((Long) user.getPkValue());
        Driver.seed("recru_address", "number", "ADDR-001", "name", "总部", "admindivision", "广东省深圳市南山区",
                "detailaddress", "科技园一路 1 号", "addresstype", "1", "enable", "1", "isdefault", true, "creator", user);
        Driver.seed("recru_address", "number", "ADDR-002", "name", "分部", "admindivision", "上海市浦东新区",
                "detailaddress", "世纪大道 100 号", "addresstype", "1", "enable", "0", "isdefault", false, "creator", user);

        ListView list = Driver.openList("recru_address");
        Driver.itemClick(list, "tbladdnew");
        // The toolbar click opens the edit form as a child of the list, so it is taken as the
        // list's last child.
        FormView edit = list.getLastChild();
        Driver.set(edit, "admindivision", "北京市海淀区");
        Driver.set(edit, "detailaddress", "中关村大街 27 号");
        Driver.op(edit, "addaddress");

        print("address edit", edit.getClientLog());
        print("address list", list.getClientLog());
        System.out.println("edit form closed: " + edit.isClosed());
        System.out.println("stored addresses:");
        // Addresses are printed in ascending id order, and each line follows the creator reference
        // to print the creator's name.
        for (DynamicObject address : new HRBaseServiceHelper("recru_address").query("id", null, "id asc")) {
            System.out.println("  " + address.getString("admindivision") + " " + address.getString("detailaddress")
                    + " enable=" + address.getString("enable") + " default=" + address.getBoolean("isdefault")
                    + " creator=" + address.getDynamicObject("creator").getString("name"));
        }
    }

    private static void print(String form, ClientLog log) {
        for (String notification : log.notifications()) {
            System.out.println(form + " -> " + notification);
        }
    }
}
