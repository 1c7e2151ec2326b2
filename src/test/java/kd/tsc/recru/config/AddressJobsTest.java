/*
 * Runs the address list and address edit forms through Driver and checks the saved records in
 * Store. Each test starts from a reset with one user and three seeded addresses: head (enabled,
 * default), branch (enabled), and closed (disabled, enable "0"). The tests cover opening forms
 * from the toolbar and from hyperlinks, switching the default, enabling and disabling, the field
 * checks on add and modify, and each refusal of setting a default along with its tip.
 */
package kd.tsc.recru.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Driver;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 地址列表与地址编辑的作业测试
 */
class AddressJobsTest {

    private DynamicObject user;
    private DynamicObject head;
    private DynamicObject branch;
    private DynamicObject closed;
    private ListView list;

    @BeforeEach
    void seed() {
        // Reset comes before seeding so each test sees only its own records. The user set here is
        // later expected as the creator of a newly added address.
        Driver.reset();
        user = Driver.seed("bos_user", "number", "u1", "name", "专员");
        Driver.setUser((Long) user.getPkValue());
        // 三个地址留下，ADDR-0003 已删除
        head = address("ADDR-0001", "440305", "1", true);
        branch = address("ADDR-0002", "110108", "1", false);
        closed = address("ADDR-0004", "310115", "0", false);
        list = Driver.openList("recru_address");
    }

    /**
     * enable is the text "1" or "0" and isdefault is a boolean. detailaddress is the number
     * followed by " 路", which the modify-mode assertion reads back.
     */
    private static DynamicObject address(String number, String division, String enable, boolean isDefault) {
        return Driver.seed("recru_address", "number", number, "name", number, "admindivision", division,
            "detailaddress", number + " 路", "enable", enable, "isdefault", isDefault);
    }

    /**
     * Reads the record again from Store, so assertions see the saved state rather than the seeded
     * object.
     */
    private static DynamicObject stored(DynamicObject address) {
        return Store.get("recru_address", address.getPkValue());
    }

    @Test
    void listOpensEditFormsSetsDefaultAndEnables() {
        // tbladdnew opens the edit form in add mode, with btnok shown and btnmodify hidden. A
        // hyperlink on name opens the same form in modify mode with that row's values.
        Driver.itemClick(list, "tbladdnew");
        FormView add = list.getLastChild();
        assertEquals("recru_addressedit", add.getFormId());
        assertTrue(add.isVisible("btnok"));
        assertFalse(add.isVisible("btnmodify"));

        Driver.hyperlink(list, branch.getPkValue(), "name");
        FormView edit = list.getLastChild();
        assertTrue(edit.isVisible("btnmodify"));
        assertEquals("ADDR-0002 路", edit.getModel().getValue("detailaddress"));

        // Making branch the default must also clear head's flag, so only one of the two stays
        // default.
        Driver.select(list, branch.getPkValue());
        assertTrue(Driver.op(list, "setdefaultaddress").isSuccess());
        assertEquals(Arrays.asList("设置成功。"), list.getClientLog().successes);
        assertFalse(stored(head).getBoolean("isdefault"));
        assertTrue(stored(branch).getBoolean("isdefault"));

        // Enable and disable each change only the enable text of the selected row: closed becomes
        // "1" and head becomes "0".
        Driver.select(list, closed.getPkValue());
        Driver.op(list, "enableaddress");
        Driver.select(list, head.getPkValue());
        Driver.op(list, "disableaddress");
        assertEquals("1", stored(closed).getString("enable"));
        assertEquals("0", stored(head).getString("enable"));
    }

    @Test
    void editFormAddsAndModifiesAfterChecks() {
        Driver.itemClick(list, "tbladdnew");
        FormView add = list.getLastChild();
        // An empty add first stops at the division check. After the division is set, it stops at
        // the detail address. Each attempt adds one tip, in that order.
        assertNull(Driver.op(add, "addaddress"));
        Driver.set(add, "admindivision", "330106");
        assertNull(Driver.op(add, "addaddress"));
        assertEquals(Arrays.asList("请选择行政区划。", "请输入详细地址。"), add.getClientLog().tips);
        Driver.set(add, "detailaddress", "文三路 9 号");
        Driver.op(add, "addaddress");
        assertTrue(add.isClosed());
        assertEquals(Arrays.asList("添加成功。"), list.getClientLog().successes);
        List<DynamicObject> all = Store.list("recru_address");
        DynamicObject added = all.get(all.size() - 1);
        assertEquals("文三路 9 号", added.getString("detailaddress"));
        // The new number is ADDR-0005 rather than the free 0003. The address starts enabled, and
        // its creator is the user set in seed.
        assertEquals("ADDR-0005", added.getString("number"));
        assertEquals("1", added.getString("enable"));
        assertEquals(user.getPkValue(), added.getDynamicObject("creator").getPkValue());
        // Four rows: the three seeded ones plus the new one, so the list refreshed after the add.
        assertEquals(4, list.getRows().size());

        // 修改失败（地址已被删除）：不报成功，表单留着
        Driver.hyperlink(list, closed.getPkValue(), "name");
        FormView gone = list.getLastChild();
        // The record is deleted while its form is still open, so modify has nothing to update.
        Store.delete("recru_address", closed.getPkValue());
        assertFalse(Driver.op(gone, "modifyaddress").isSuccess());
        assertFalse(gone.isClosed());
        assertEquals(Arrays.asList("添加成功。"), list.getClientLog().successes);

        Driver.hyperlink(list, branch.getPkValue(), "name");
        FormView edit = list.getLastChild();
        // An empty detail address blocks modify, just as it blocks add.
        Driver.set(edit, "detailaddress", "");
        assertNull(Driver.op(edit, "modifyaddress"));
        Driver.set(edit, "detailaddress", "新地址");
        Driver.op(edit, "modifyaddress");
        assertTrue(edit.isClosed());
        assertEquals("新地址", stored(branch).getString("detailaddress"));
        // Three records: four after the add, minus the one deleted above, so modify created none.
        assertEquals(3, Store.list("recru_address").size());
    }

    @Test
    void setDefaultRefusesNoRowTwoRowsDisabledAndCurrentDefault() {
        // Four selections in order: none, two rows, the disabled row, and the current default.
        // Each refusal adds one tip, and the tips are matched in the same order below.
        Object[][] selections = {{}, {head.getPkValue(), branch.getPkValue()}, {closed.getPkValue()}, {head.getPkValue()}};
        for (Object[] selection : selections) {
            Driver.select(list, selection);
            assertNull(Driver.op(list, "setdefaultaddress"));
        }
        assertEquals(Arrays.asList("请先勾选数据。", "仅支持操作一行记录，请重新选择。", "仅支持设置已启用的地址为默认地址，请重新选择。",
            "当前数据已是默认地址，请重新选择。"), list.getClientLog().tips);
        // No refusal changed which address is the default.
        assertTrue(stored(head).getBoolean("isdefault"));
        assertFalse(stored(branch).getBoolean("isdefault"));
    }
}
