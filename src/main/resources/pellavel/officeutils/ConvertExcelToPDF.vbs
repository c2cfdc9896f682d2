' Converts the workbook in the first argument to the PDF in the second argument with Microsoft
' Excel. Exits 0 only when the PDF was written.
On Error Resume Next
Dim app, book, failed
Set app = CreateObject("Excel.Application")
If Err.Number <> 0 Then WScript.Quit 1
app.Visible = False
app.DisplayAlerts = False
' FileName, UpdateLinks, ReadOnly
Set book = app.Workbooks.Open(WScript.Arguments(0), 0, True)
' 0 = xlTypePDF
If Err.Number = 0 Then book.ExportAsFixedFormat 0, WScript.Arguments(1)
failed = (Err.Number <> 0)
book.Close False
app.Quit
If failed Then WScript.Quit 1
WScript.Quit 0
