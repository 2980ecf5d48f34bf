// Stand-in for the ledger server's report services: customer statements, all-customer transaction reports and the
// customer list, written as real PDF (plain text pages) or XLSX files and served back by URL.
package daldatix.khataforbusiness.server;

import daldatix.khataforbusiness.server.Ledger.Customer;
import daldatix.khataforbusiness.server.Ledger.Txn;
import daldatix.khataforbusiness.server.LedgerServer.Req;
import daldatix.khataforbusiness.server.LedgerServer.Res;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static daldatix.khataforbusiness.server.Ledger.money;
import static daldatix.khataforbusiness.server.LedgerServer.V1;
import static daldatix.khataforbusiness.server.LedgerServer.fail;
import static daldatix.khataforbusiness.server.LedgerServer.ok;

final class Reports {
    private final Ledger ledger;
    private final Files files;

    Reports(Ledger ledger, Files files) {
        this.ledger = ledger;
        this.files = files;
    }

    void register(LedgerServer s) {
        String reports = "/api/shop/reports/v1";
        s.on("GET", reports + "/get-all-transactions", true, this::transactions);
        s.on("GET", reports + "/get-all-customers", true, r -> {
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"Name", "Mobile", "Serial no.", "Joined", "Balance"});
            ledger.visibleCustomers(r).filter(c -> c.relationState != 4)
                    .sorted(Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT))).forEach(c -> rows.add(new String[]{c.name,
                    c.mobile == null ? "" : c.mobile, c.token == null ? "" : String.valueOf(c.token), Ledger.day().format(c.joined), money(c.balance())}));
            return ok("Report ready", save(r, r.user.shop.name + " - customers", rows));
        });
        s.on("POST", V1 + "/generate-shop-transactions-report", true, r -> {
            r.query.remove("fileType");
            return transactions(r);
        });
    }

    /** A customer's statement (cust_unique_id given) or all customers' entries, in the date range and order asked. */
    private Res transactions(Req r) throws ParseException, IOException {
        Customer one = r.q("cust_unique_id").isEmpty() ? null : ledger.customers.get(r.q("cust_unique_id"));
        if (!r.q("cust_unique_id").isEmpty() && (one == null || one.shop != r.user.shop)) {
            return fail("Customer not found");
        }
        Date from = r.q("startDate").isBlank() ? null : Ledger.day().parse(r.q("startDate"));
        Date to = r.q("endDate").isBlank() ? null : new Date(Ledger.day().parse(r.q("endDate")).getTime() + 86_400_000L);
        Comparator<Txn> bySize = Comparator.comparing(t -> t.amount.abs());
        Comparator<Txn> order = switch (Ledger.num(r, "sort_type", 2)) {
            case 1 -> Ledger.ORDER.reversed();
            case 3 -> bySize.reversed();
            case 4 -> bySize;
            default -> Ledger.ORDER;
        };
        List<Txn> txns = ledger.customers.values().stream().filter(c -> one == null ? c.shop == r.user.shop : c == one)
                .flatMap(c -> c.txns.stream()).filter(t -> !t.deleted && (from == null || !t.time.before(from)) && (to == null || t.time.before(to)))
                .sorted(order).collect(Collectors.toList());
        boolean byUser = Boolean.parseBoolean(r.q("includeMultiUserInfo"));
        List<String[]> rows = new ArrayList<>();
        List<String> head = new ArrayList<>(List.of("Date", one == null ? "Customer" : "Remark", "Credit", "Debit", one == null ? "Remark" : "Balance"));
        if (byUser) {
            head.add("Entered by");
        }
        rows.add(head.toArray(new String[0]));
        BigDecimal credit = BigDecimal.ZERO, debit = BigDecimal.ZERO;
        for (Txn t : txns) {
            String cr = t.amount.signum() > 0 ? money(t.amount) : "", dr = t.amount.signum() < 0 ? money(t.amount.negate()) : "";
            List<String> row = new ArrayList<>(List.of(Ledger.time().format(t.time), one == null ? t.customer.name : t.remark, cr, dr,
                    one == null ? t.remark : money(t.balanceAfter())));
            if (byUser) {
                row.add(t.by.name);
            }
            rows.add(row.toArray(new String[0]));
            credit = t.amount.signum() > 0 ? credit.add(t.amount) : credit;
            debit = t.amount.signum() < 0 ? debit.add(t.amount.negate()) : debit;
        }
        rows.add(new String[]{"Total", "", money(credit), money(debit), one == null ? "" : money(one.balance())});
        String title = r.user.shop.name + " - " + (one == null ? "all customers" : one.name) + " - statement";
        return ok("Report ready", save(r, title, rows));
    }

    /** fileType 1 (or EXCEL) gives an XLSX file, anything else a PDF (the app asks 2 for a PDF). */
    private String save(Req r, String title, List<String[]> rows) throws IOException {
        boolean excel = List.of("1", "EXCEL").contains(r.q("fileType"));
        return files.store(r, excel ? xlsx(title, rows) : pdf(title, rows), excel ? "xlsx" : "pdf");
    }

    /** A PDF of text pages in Courier, the rows in fixed-width columns. */
    static byte[] pdf(String title, List<String[]> rows) {
        int[] width = new int[rows.get(0).length];
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) {
                width[i] = Math.min(Math.max(width[i], row[i].length()), 24);
            }
        }
        List<String> lines = new ArrayList<>();
        for (String[] row : rows) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < row.length; i++) {
                String cell = row[i].length() > 24 ? row[i].substring(0, 24) : row[i];
                b.append(String.format("%-" + (width[i] + 2) + "s", cell));
            }
            lines.add(b.toString().stripTrailing());
        }
        List<String> pages = new ArrayList<>();
        for (int start = 0; start < lines.size() || start == 0; start += 48) {
            StringBuilder page = new StringBuilder("BT /F1 12 Tf 40 800 Td (" + escape(title) + ") Tj /F1 8 Tf 0 -24 Td 11 TL\n");
            for (String line : lines.subList(start, Math.min(lines.size(), start + 48))) {
                page.append('(').append(escape(line)).append(") Tj T*\n");
            }
            pages.add(page.append("ET").toString());
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            byte[] content = pages.get(i).getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + content.length + " >>\nstream\n" + pages.get(i) + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(o -> pdf.append(String.format("%010d 00000 n \n", o)));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Text for a PDF string in Latin-1: other characters become '?'. */
    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            b.append(c > 255 ? '?' : c == '(' || c == ')' || c == '\\' ? "\\" + c : String.valueOf(c));
        }
        return b.toString();
    }

    /** An XLSX workbook of one sheet: the title row, then the rows, all as text cells. */
    static byte[] xlsx(String title, List<String[]> rows) throws IOException {
        StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><worksheet xmlns=\""
                + "http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        List<String[]> all = new ArrayList<>();
        all.add(new String[]{title});
        all.addAll(rows);
        for (String[] row : all) {
            sheet.append("<row>");
            for (String cell : row) {
                sheet.append("<c t=\"inlineStr\"><is><t>").append(cell.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                        .append("</t></is></c>");
            }
            sheet.append("</row>");
        }
        sheet.append("</sheetData></worksheet>");
        String rel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";
        String[][] entries = {
                {"[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                        + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                        + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                        + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                        + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>"},
                {"_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"" + rel + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\""
                        + " xmlns:r=\"" + rel + "\"><sheets><sheet name=\"Report\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
                {"xl/_rels/workbook.xml.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                        + "<Relationship Id=\"rId1\" Type=\"" + rel + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
                {"xl/worksheets/sheet1.xml", sheet.toString()}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }
}
