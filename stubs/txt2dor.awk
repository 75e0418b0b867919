# helper of the stand-ins pdf-parser and tif-parser: writes text lines as DOR XML
# usage: DOR_EXT=ext DOR_PATH=source awk -f txt2dor.awk TEXTFILE > TARGET.xml
function esc(s) {
	gsub(/[\001-\010\013-\037]/, " ", s)
	gsub(/&/, "\\&amp;", s); gsub(/</, "\\&lt;", s); gsub(/>/, "\\&gt;", s)
	gsub(/"/, "\\&quot;", s); gsub(/'/, "\\&apos;", s)
	return s
}
BEGIN {
	printf "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<DORM-DOCUMENT-BODY>\r\n"
	printf "<DORM-EXT>%s</DORM-EXT>\r\n<DORM-PATH>%s</DORM-PATH>\r\n", ENVIRON["DOR_EXT"], esc(ENVIRON["DOR_PATH"])
}
{
	line = esc($0); sub(/^[ \t]+/, "", line); sub(/[ \t]+$/, "", line)
	if (line != "") printf "<DORM-TEXT>%d %s</DORM-TEXT>\r\n", NR, line
}
END { printf "</DORM-DOCUMENT-BODY>" }
